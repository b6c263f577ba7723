/*
 * Decodes a class-file access_flags word into one boolean per flag, a hex string and a
 * space-separated label. Only text carries @Expose, so a Gson instance built to honour @Expose
 * writes just the label.
 */
package com.ibm.quantumsafe.sca.lang.jar;

import com.google.gson.annotations.Expose;
import com.turandot.common.analysis.JavaConstants;

public class BytecodeAccessFlags implements JavaConstants {

	private static final String SYNTHETIC = "synthetic";

	/**
	 * Package-private and not exposed; other classes read it through getHex.
	 */
	final String hex;
	final boolean isPublic;
	final boolean isFinal;
	final boolean isSuper;
	final boolean isInterface;
	final boolean isAbstract;
	final boolean isSynthetic;
	final boolean isAnnotation;
	final boolean isEnum;
	@Expose
	final String text;

	public BytecodeAccessFlags(int access_flags) {

		// Lower-case hex with no prefix or padding, e.g. 0x0421 gives "421" and 0 gives "0".
		hex = Integer.toHexString(access_flags);

		// Bit masks of the class file access flags
		isPublic = (access_flags & 0x0001) != 0;
		isFinal = (access_flags & 0x0010) != 0;
		isSuper = (access_flags & 0x0020) != 0;
		isInterface = (access_flags & 0x0200) != 0;
		isAbstract = (access_flags & 0x0400) != 0;
		isSynthetic = (access_flags & 0x1000) != 0;
		isAnnotation = (access_flags & 0x2000) != 0;
		isEnum = (access_flags & 0x4000) != 0;

		// Words are appended in this fixed order, not in bit order, and each is followed by a
		// space. So 0x0421 yields "public abstract super " with a trailing space, and 0 yields an
		// empty label.
		StringBuffer sb = new StringBuffer();

		if (isFinal) {
			sb.append("final");
			sb.append(" ");
		}
		if (isPublic) {
			sb.append("public");
			sb.append(" ");
		}
		if (isAbstract) {
			sb.append("abstract");
			sb.append(" ");
		}
		if (isSynthetic) {
		
			sb.append(SYNTHETIC);
			sb.append(" ");
		}
		if (isAnnotation) {
			sb.append("annotation");
			sb.append(" ");
		}
		if (isSuper) {
			sb.append("super");
			sb.append(" ");
		}
		if (isInterface) {
			sb.append("interface");
			sb.append(" ");
		}
		if (isEnum) {
			sb.append("enum");
			sb.append(" ");
		}
		text = sb.toString();

	}

	public String getHex() {
		return hex;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public boolean isFinal() {
		return isFinal;
	}

	public boolean isSuper() {
		return isSuper;
	}

	public boolean isInterface() {
		return isInterface;
	}

	public boolean isAbstract() {
		return isAbstract;
	}

	public boolean isSynthetic() {
		return isSynthetic;
	}

	public boolean isAnnotation() {
		return isAnnotation;
	}

	public boolean isEnum() {
		return isEnum;
	}

}
