/*
 * Registers one shared RestTemplate bean in the Spring context for injection into other
 * components.
 */
package com.coder.department.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class AppConfig {
	@Bean
	RestTemplate restTemplate() {
		return new RestTemplate();
	}
}
