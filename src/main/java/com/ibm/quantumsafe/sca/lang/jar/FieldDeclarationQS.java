/*
 * Turns a raw JVM field descriptor into a readable type name plus an array depth, keeping the
 * field's value, access flags, type and attribute length beside it for JSON output. Descriptors it
 * does not recognise are reported through the support object rather than rejected.
 */
package com.ibm.quantumsafe.sca.lang.jar;

import com.google.gson.annotations.Expose;
import com.turandot.common.analysis.JavaConstants;
import com.turandot.framework.metrics.ITaskSupport;

import org.apache.commons.lang3.StringUtils;

public class FieldDeclarationQS implements JavaConstants {

	@Expose
	private final Object value;
	@Expose
	private final BytecodeAccessFlags access_flags;
	@Expose
	private final String type;
	@Expose
	private final String descriptor;
	@Expose
	private final Integer descriptorDimension;
	@Expose
	private final int attributeLength;

	public FieldDeclarationQS(Object value, BytecodeAccessFlags access_flags, String type, String fieldDescriptor,
			int attributeLength, ITaskSupport support) {
		this.value = value;
		this.access_flags = access_flags;
		this.type = type;

		String descriptor;
		// Leading '[' marks count array dimensions. For "[[I", the text after the last '[' is "I"
		// and the text before it is "[", so the depth is 1 + 1 = 2 and getDescriptorText later
		// gives "int[][]". A null descriptor fails here with NullPointerException.
		if (fieldDescriptor.startsWith("[")) {
			descriptor = StringUtils.substringAfterLast(fieldDescriptor, "[");
			descriptorDimension = StringUtils.substringBeforeLast(fieldDescriptor, "[").length() + 1;
		} else {
			descriptor = fieldDescriptor;
			// Null, not zero, marks a non-array, which lets getDescriptorText tell the two cases
			// apart.
			descriptorDimension = null;
		}

		switch (descriptor) {
		case "V":
			this.descriptor = "void";
			break;
		case "Z":
			this.descriptor = "boolean";
			break;
		case "B":
			this.descriptor = "byte";
			break;
		case "C":
			this.descriptor = "char";
			break;
		case "S":
			this.descriptor = "short";
			break;
		case "I":
			this.descriptor = "int";
			break;
		case "J":
			this.descriptor = "long";
			break;
		case "F":
			this.descriptor = "float";
			break;
		case "D":
			this.descriptor = "double";
			break;

		default:
			// Object types lose the leading L and the trailing ';', and their slashes become dots,
			// e.g. "Ljava/lang/String;" becomes "java.lang.String".
			if (descriptor.startsWith("L")) {
				this.descriptor = StringUtils.substringBeforeLast(StringUtils.substringAfter(descriptor, "L"), ";")
						.replace("/", ".");
			} else {
				// Any other code, e.g. "X", is logged and kept as "UNKNOWN:X", so construction
				// still completes.
				support.showError("Unprocessed Descriptor", descriptor);
				this.descriptor = "UNKNOWN:" + descriptor;
			}
			break;
		}

		this.attributeLength = attributeLength;

	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return the access_flags
	 */
	public BytecodeAccessFlags getAccess_flags() {
		return access_flags;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the descriptor
	 */
	public String getDescriptor() {
		return descriptor;
	}

	/**
	 * @return the attributeLength
	 */
	public int getAttributeLength() {
		return attributeLength;
	}

	/**
	 * @return the descriptor followed by one "[]" per array dimension
	 */
	public String getDescriptorText() {
		if (descriptorDimension == null) {
			return descriptor;
		} else {
			return descriptor + "[]".repeat(descriptorDimension);
		}
	}
}
