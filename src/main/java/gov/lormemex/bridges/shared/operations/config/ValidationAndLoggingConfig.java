/*
 * Registers the logging and validation bean as a Spring MVC interceptor, so its header checks run
 * before each controller method is called.
 */
package gov.lormemex.bridges.shared.operations.config;

import gov.lormemex.bridges.shared.operations.logging.EventLoggingAndValidationInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class ValidationAndLoggingConfig  implements WebMvcConfigurer {

	@Autowired
	EventLoggingAndValidationInterceptor interceptor;

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// Added with no path patterns, so it applies to every mapped handler.
		registry.addInterceptor(interceptor);
	}
	
	
}
