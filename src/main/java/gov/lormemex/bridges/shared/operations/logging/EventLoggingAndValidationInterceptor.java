/*
 * Logs each request and enforces required headers, playing two roles. As a servlet Filter,
 * doFilter wraps the request and response, logs the URI and the headers with credentials masked,
 * and then runs the rest of the chain. After that it logs both bodies, the status and one JSON
 * event built from the method, the headers and the URI. As an MVC interceptor, preHandle rejects
 * requests that lack any of three headers. Because that check runs inside chain.doFilter, a
 * rejected request is still logged together with its 400 reply.
 */
package gov.lormemex.bridges.shared.operations.logging;

import static gov.lormemex.bridges.shared.operations.config.SharedServicesConstants.MESSAGE_REQUEST_CODE;
import static gov.lormemex.bridges.shared.operations.config.SharedServicesConstants.REQUESTER_ID;
import static gov.lormemex.bridges.shared.operations.config.SharedServicesConstants.SOURCE;

import com.fasterxml.jackson.databind.ObjectMapper;

import gov.lormemex.bridges.shared.operations.exception.InvalidHeaderFieldException;
import gov.lormemex.bridges.shared.operations.logging.helper.BridgesCustomHttpRequestWrapper;
import gov.lormemex.bridges.shared.operations.logging.helper.BridgesCustomHttpResponseWrapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
@Slf4j
public class EventLoggingAndValidationInterceptor implements Filter, HandlerInterceptor {

	/**
	 * Turns the event into JSON; EventDetailsView omits empty fields, so fields that were never
	 * set do not appear.
	 */
	@Autowired
	private ObjectMapper mapper;

	@Value("${events.serviceCode}")
	private String serviceCode;

	/**
	 * Checks run in the order source, requestorId, msgRequestCode, and the first blank one (null,
	 * empty or only whitespace) throws. The handler is then never called; returning true lets it
	 * proceed.
	 */
	@Override
	public boolean preHandle(final HttpServletRequest request, final HttpServletResponse response,
			final Object object) throws Exception {

		// Header Validations
		if (StringUtils.isBlank(request.getHeader(SOURCE))) {
			throw new InvalidHeaderFieldException("[source] header key  is missing.");
		}

		if (StringUtils.isBlank(request.getHeader(REQUESTER_ID))) {
			throw new InvalidHeaderFieldException("[requestorId] header key  is missing.");
		}
		
		if(StringUtils.isBlank(request.getHeader(MESSAGE_REQUEST_CODE))) {
			throw new InvalidHeaderFieldException("[msgRequestCode] header key  is missing.");
		}

		return true;
	}
	
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    	BridgesCustomHttpRequestWrapper requestWrapper = new BridgesCustomHttpRequestWrapper((HttpServletRequest) request);
    	String uri = requestWrapper.getRequestURI();
    	String source = requestWrapper.getHeader(SOURCE);
    	String msgRequestCode = requestWrapper.getHeader(MESSAGE_REQUEST_CODE);
    	// getHeader gives only the first value of a repeated header, and credential headers are
    	// replaced by **** before logging.
    	Map<String, String> headersMap =  Collections.list(requestWrapper.getHeaderNames())
    			.stream()
        		.collect(Collectors.toMap(name -> name,
        				name -> isMaskedHeader(name) ? "****" : requestWrapper.getHeader(name)));
    	
    	log.info("Requeust URI: {}", uri);
    	log.info("Headers value are {} ::", headersMap.entrySet());
    	// The body is read from the wrapper before the chain runs and decoded with the platform
    	// default charset.
    	String requestData = new String(requestWrapper.getByteArray());
        BridgesCustomHttpResponseWrapper responseWrapper = new BridgesCustomHttpResponseWrapper((HttpServletResponse) response);
        // Built before the chain runs, so requestTime is the time that the request came in.
        EventDetailsView event = new EventDetailsView();
        chain.doFilter(requestWrapper, responseWrapper);
        // Read after the chain so it holds whatever the controller or the error handler wrote into
        // the wrapper.
        String responseResult= new String(responseWrapper.getBaos().toByteArray());
        
        // Bodies go to debug only; the URI, headers, status and event are logged at info.
        log.debug("Requeust Body: {}", requestData);
        log.info("Response status - {}", responseWrapper.getStatus());
        log.debug("Response Body - {}", responseResult);
        
        event.setActionId(requestWrapper.getMethod());
        event.setServiceCode(serviceCode);
        event.setSource(source);
        event.setMessageRequestCode(msgRequestCode);
        if(!StringUtils.isBlank(uri)) {
        	// For /users/5/details the split gives ["", users, 5, details], which has length 4, so
        	// the code becomes GET [DETAILS] USERS with indvId 5. /users/5 splits into only three
        	// parts and gets neither value.
        	String[] split = uri.split("/");
            if(split.length > 3) {
            	event.setServiceOperationCode(StringUtils.upperCase(requestWrapper.getMethod() + " ["+ split[3]  +"] " + split[1] ));
            	// A non-numeric third segment is no indvId: the event is logged without one.
            	try {
            		event.setIndvId(Arrays.asList(Long.valueOf(split[2])));
            	} catch (NumberFormatException e) {
            		log.debug("No indvId in {}", uri);
            	}
            }
        }
        
        log.info("Event :: {}", mapper.writeValueAsString(event));
        
                   
    }

    /**
     * Compares the name case-insensitively against Authorization, Proxy-Authorization and Cookie.
     */
    private static boolean isMaskedHeader(String name) {
    	return HttpHeaders.AUTHORIZATION.equalsIgnoreCase(name)
    			|| HttpHeaders.PROXY_AUTHORIZATION.equalsIgnoreCase(name)
    			|| HttpHeaders.COOKIE.equalsIgnoreCase(name);
    }
}
