/*
 * Passes only if the Spring Boot application context starts without errors.
 */
package com.coder.department;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class DepartmentApplicationTests {

	@Test
	void contextLoads() {
	}

}
