/*
 * Holds one class as an integer key and its section label, set once in the constructor and only
 * read afterwards.
 */
package com.syvitec.schooldesk;

public class classes {
    private int CLASS_KEY;
    private String CLASS_SEC;

    public classes(int class_key, String class_sec) {

        this.CLASS_KEY = class_key;
        this.CLASS_SEC = class_sec;
    }


    public int getCLASS_KEY() {
        return CLASS_KEY;
    }

    public String getCLASS_SEC() {
        return CLASS_SEC;
    }
}
