package com.ixmefen.android;

/**
 * One field of a form sent with AndroidCSA.sendFormValues. Each field is written as
 * ";name;id;value;&", and only the value is escaped.
 */
public interface FormValue {

	public String getName();

	public String getID();

	public String getValue();
}
