/*
 * Immutable tag listing the requirement ids that a mark refers to.
 */
package com.zalnono.testona.requirements.tags;

import java.util.List;

import lombok.Value;

@Value
public class RequirementTag {

	List<String> requirementIds;
}
