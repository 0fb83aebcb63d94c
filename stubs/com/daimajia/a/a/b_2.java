/** Stand-in for the shrunk AndroidViewAnimations Techniques name the app uses; maps onto the served Techniques. */
package com.daimajia.a.a;

public enum b_2 {
    FadeIn
}
