/*
 * Makes subclasses Serializable; the fixed serialVersionUID applies to this class only.
 */
package com.belmeza.carsclient.entity;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

}
