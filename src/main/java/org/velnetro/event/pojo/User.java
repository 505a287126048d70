package org.velnetro.event.pojo;

import java.io.Serializable;

/**
 * The logged-in user as the login call returns it; securityToken is the session's token.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String username;
	private String securityToken;
	private Boolean requireChange;

	public Integer getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public Boolean getRequireChange() {
		return requireChange;
	}

	public void setRequireChange(Boolean requireChange) {
		this.requireChange = requireChange;
	}
}
