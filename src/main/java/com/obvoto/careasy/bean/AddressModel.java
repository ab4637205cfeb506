/*
 * Wraps an address entity as Result together with a Msg string.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

public class AddressModel implements Serializable{
    public AddressDtailsEntity Result;
    public String Msg;
}
