/*
 * Response model whose data field carries the token check's answer.
 */
package com.ssy185.sdk.server.model;

public class CheckTokenResultDto {

    public String data;

    public String getData() {
        return data;
    }
}
