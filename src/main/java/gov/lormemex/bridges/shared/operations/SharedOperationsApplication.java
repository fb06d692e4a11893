/*
 * Starts the Spring Boot application and adds one ModelMapper to the context as a bean that other
 * components can inject.
 */
package gov.lormemex.bridges.shared.operations;

import org.modelmapper.ModelMapper;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class SharedOperationsApplication {

	public static void main(String[] args) {
		SpringApplication.run(SharedOperationsApplication.class, args);
	}

	/**
	 * Default singleton scope means every injection point gets this same mapper instance.
	 */
	@Bean
	public ModelMapper modelMapper() {
		return new ModelMapper();
	}
}
