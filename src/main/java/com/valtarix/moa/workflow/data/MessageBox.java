/*
 * Holds one company's cached messages and whether older pages remain.
 */
package com.valtarix.moa.workflow.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The cached messages of one company, newest first. isEnd is set once no older page is left.
 */
public class MessageBox implements Serializable {

    private static final long serialVersionUID = 1L;

    public String companyId;
    /**
     * May be null; no list is created here.
     */
    public ArrayList<Message> messages;
    public boolean isEnd;
}
