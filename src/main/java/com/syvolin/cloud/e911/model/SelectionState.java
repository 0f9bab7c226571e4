/*
 * Pairs a selected flag with an index in public mutable fields; the no-argument constructor leaves
 * them false and zero.
 */
package com.syvolin.cloud.e911.model;

public class SelectionState{
    public boolean selected;
    public int index;
    public SelectionState(){
    }
    public SelectionState(boolean selIn, int indIn){
        selected=selIn;
        index=indIn;
    }
}
