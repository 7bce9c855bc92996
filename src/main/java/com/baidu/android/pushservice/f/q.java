/*
 * On run, a check on the sender's a_4 is made with b.a.b. If it fails and a_2.a also holds, a
 * network-unreachable warning is logged. Otherwise p.access$5600 is called with the flag and c_3
 * is cleared.
 */
package com.baidu.android.pushservice.f;

import com.baidu.android.pushservice.a_2;

class q implements Runnable {
    final p b;
    final boolean a_4;
    
    q(p sender, boolean flag) {
        this.b = sender;
        this.a_4 = flag;
    }
    
    @Override
    public void run() {
        if (!com.baidu.frontia.base.b.a.b(this.b.a_4)) {
            if (a_2.a(this.b.a_4)) {
                com.baidu.frontia.base.a.a.a.d("Statistics-BaseSender", "Network is not reachable!");
            }
        } else {
            p.access$5600(this.b, this.a_4);
            this.b.c_3 = false;
        }
    }
}
