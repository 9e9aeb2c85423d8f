/*
 * Plain serializable holder for a user's id, access token, password and name, with no behavior.
 */
package com.fenlezo.hui800.models;

import java.io.Serializable;

public class User implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String userId ;
	
	public String accessToken ;
	
	public String password ;
	
	public String userName ;

}
