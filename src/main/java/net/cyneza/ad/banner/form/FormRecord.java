/*
 * Serializable index entry pairing a form type code with a form id, written and read by
 * FormBucket.
 */
package net.cyneza.ad.banner.form;

import java.io.Serializable;

public class FormRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type = 0;
	public String name = "";
}
