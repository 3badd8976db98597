/*
 * Immutable holder for one requirement id string.
 */
package com.zalnono.testona.requirements.utils;

import lombok.Value;

@Value
public class RequirementsInfo {

	String indieReq;
}
