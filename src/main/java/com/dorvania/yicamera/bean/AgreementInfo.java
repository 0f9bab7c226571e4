package com.dorvania.yicamera.bean;

/**
 * The signed-in user's consent to the user agreement as the server keeps it: state 1 accepted,
 * 0 not (yet) accepted.
 */
public class AgreementInfo {
    public int state;

    public AgreementInfo(int state) {
        this.state = state;
    }
}
