package com.allaren.model;

/**
 * A commodity to draw in the lottery: the same fields as one to exchange (points needed and amount left).
 */
public class LotteryCommodity extends ExchangeCommodity {
}
