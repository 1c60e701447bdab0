/*
 * Lombok data holder pairing a designation id with its name; it is not a JPA entity.
 */
package com.coder.department.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
@AllArgsConstructor
@Data
public class Designation {
	private String designationId;
	private String designationName;
}
