/*
 * Starts the department service as a Spring Boot application, with auto-configuration and
 * component scanning rooted in this package.
 */
package com.coder.department;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DepartmentApplication {

	public static void main(String[] args) {
		SpringApplication.run(DepartmentApplication.class, args);
	}

}
