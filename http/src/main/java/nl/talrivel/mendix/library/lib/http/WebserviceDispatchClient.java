/*
 * Sends a caller-built XML payload to a SOAP endpoint through a JAX-WS Dispatch and returns the
 * reply body as text together with the HTTP response headers. The constructors only store
 * settings. Each invoke call builds a Service from the WSDL, gets a payload-mode Dispatch from
 * getDispatch, points it at endpointUrl, sends the request, and turns the returned Source into a
 * string with an identity Transformer.
 */
package nl.talrivel.mendix.library.lib.http;

import com.ibm.icu.impl.IllegalIcuArgumentException;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Dispatch;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.handler.MessageContext;
import jakarta.xml.ws.soap.AddressingFeature;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class WebserviceDispatchClient {

	private final String wsdlDocumentLocation;

	private final String serviceName;

	private final String portName;

	private final String namespace;

	private final String endpointUrl;

	private final boolean useAddressing;

	private String soapActionUri;

	/**
	 * Defaults to no WS-Addressing and no SOAPAction URI.
	 */
	public WebserviceDispatchClient(String wsdlDocumentLocation, String endpointUrl, String namespace, String serviceName, String portName) {
		this(wsdlDocumentLocation, endpointUrl, namespace, serviceName, portName, false, null);
	}

	public WebserviceDispatchClient(String wsdlDocumentLocation, String endpointUrl, String namespace, String serviceName, String portName, boolean useAddressing, String soapActionUri) {

		this.wsdlDocumentLocation = wsdlDocumentLocation;
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.serviceName = serviceName;
		this.portName = portName;
		this.useAddressing = useAddressing;
		this.soapActionUri = soapActionUri;
	}


	public HttpResponse invoke(String request) {

		try {

			// The WSDL is loaded again on every call. A malformed location ends up in the
			// MalformedURLException handler below.
			URL wsdl = new URL(wsdlDocumentLocation);

			QName serviceQName = new QName(namespace, serviceName);

			Service service = Service.create(wsdl, serviceQName);

			Dispatch<Source> dispatch = getDispatch(service);

			// Replaces the address declared in the WSDL port, so the WSDL gives the contract while
			// requests go to endpointUrl.
			dispatch.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointUrl);

			Source requestStream = new StreamSource(new StringReader(request));

			// In PAYLOAD mode the request must be the body content only, because the runtime adds
			// the SOAP envelope around it.
			Source response = dispatch.invoke(requestStream);

			Map<String, List<String>> responseHeadersMap = null;
			// If the headers are missing or are not a Map, responseHeadersMap stays null and
			// HttpResponse is built with null.
			Object responseHeaders = dispatch.getResponseContext().get(MessageContext.HTTP_RESPONSE_HEADERS);

			if (responseHeaders instanceof Map) {
				//noinspection unchecked
				responseHeadersMap = (Map<String, List<String>>) responseHeaders;
			}

			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// A Transformer made without a stylesheet copies its input unchanged, which here
			// serializes the response Source into the writer.
			Transformer transformer = transformerFactory.newTransformer();

			transformer.transform(response, result);

			return new HttpResponse(writer.toString(), responseHeadersMap);

		} catch (MalformedURLException e) {
			// Each caught exception is rethrown with its message and the original exception as the
			// cause.
			throw new IllegalIcuArgumentException(e.getMessage(), e);
		} catch (TransformerConfigurationException e) {
			throw new IllegalIcuArgumentException(e.getMessage(), e);
		} catch (TransformerException e) {
			throw new IllegalIcuArgumentException(e.getMessage(), e);
		}
	}

	private Dispatch<Source> getDispatch(Service service) {

		Dispatch<Source> dispatch;

		if (useAddressing) {

			// Passing AddressingFeature turns on WS-Addressing for this Dispatch.
			dispatch = service.createDispatch(
					new QName(namespace, portName),
					Source.class,
					Service.Mode.PAYLOAD,
					new AddressingFeature());

		} else {

			dispatch = service.createDispatch(
					new QName(namespace, portName),
					Source.class,
					Service.Mode.PAYLOAD);
		}

		// The SOAPAction flag is true only when a URI was given. With null, the flag is false, but
		// the null URI is still stored.
		dispatch.getRequestContext().put(BindingProvider.SOAPACTION_USE_PROPERTY, soapActionUri != null);
		dispatch.getRequestContext().put(BindingProvider.SOAPACTION_URI_PROPERTY, soapActionUri);

		return dispatch;
	}
}
