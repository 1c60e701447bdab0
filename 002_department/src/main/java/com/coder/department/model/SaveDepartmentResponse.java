/*
 * Result of a bulk save: the stored departments and a list of message strings, left null until
 * set.
 */
package com.coder.department.model;

import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
public class SaveDepartmentResponse {
	
	private List<DepartmentEntity>saveDepartment;
	private List<String>dublicateMessages;
}
