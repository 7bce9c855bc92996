/*
 * Holds one day's entry: a date kept as an unparsed String and an int consumeEnergy amount.
 * consumeEnergy is 0 and date is null after the no-argument constructor.
 */
package com.allaren.model;

import java.io.Serializable;

public class ConsumeEnergyOneDay implements Serializable{

    private String date;
    private int consumeEnergy;

    public ConsumeEnergyOneDay(String date, int consumeEnergy) {
        this.date = date;
        this.consumeEnergy = consumeEnergy;
    }

    public ConsumeEnergyOneDay() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getConsumeEnergy() {
        return consumeEnergy;
    }

    public void setConsumeEnergy(int consumeEnergy) {
        this.consumeEnergy = consumeEnergy;
    }
}
