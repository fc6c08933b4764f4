/*
 * Holds only a returnCode. Several device result classes extend it to reuse that single field.
 */
package com.evtato.hqb.entity;

/**
 * 报到登记结果 {returnCode}，000000为成功
 */
public class SDAddRegistrationItemBean {
    private String returnCode;

    public String getReturnCode() {
        return returnCode;
    }
}
