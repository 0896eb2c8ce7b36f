/*
 * Serializable question-and-answer pair with plain getters and setters; both strings stay null
 * until set.
 */
package com.velnotra.saltlakecomiccon.model;

import java.io.Serializable;

public class FAQ implements Serializable {
    private String A;
    private String Q;

    public String getQ()
    {
        return Q;
    }

    public void setQ(String question)
    {
        this.Q = question;
    }

    public String getA()
    {
        return A;
    }

    public void setA(String answer)
    {
        this.A = answer;
    }
}
