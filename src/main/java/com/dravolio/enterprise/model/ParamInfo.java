/*
 * Serializable holder of three public int and three public double fields, with no behaviour.
 */
package com.dravolio.enterprise.model;

import java.io.Serializable;

public class ParamInfo implements Serializable {

    public int param1;
    public int param2;
    public int param3;
    public double param4;
    public double param5;
    public double param6;

}
