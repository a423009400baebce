/*
 * Sends a raw XML payload to a SOAP operation through JAX-WS Dispatch and returns the reply as
 * text. Each invoke loads the WSDL, builds a Service for the configured namespace and service
 * name, and creates a PAYLOAD-mode dispatch on the configured port. It redirects the call to the
 * configured endpoint URL. The reply Source is serialized with an identity transform, and any HTTP
 * response headers are packed into an HttpResponse with it.
 */
package nl.talrivel.mendix.library.lib.http;

import com.ibm.icu.impl.IllegalIcuArgumentException;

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
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.soap.AddressingFeature;

public class WebserviceDispatchClient {
	/**
	 * Must be a valid URL string; it is parsed on every invoke.
	 */
	private final String wsdlDocumentLocation;
	private final String serviceName;
	private final String portName;
	private final String namespace;
	/**
	 * Replaces the endpoint address from the WSDL for each call.
	 */
	private final String endpointUrl;
	/**
	 * Enables WS-Addressing headers on the dispatch.
	 */
	private final boolean useAddressing;
	/**
	 * When null, no SOAPAction is sent.
	 */
	private String soapActionUri;

	public WebserviceDispatchClient(String wsdlDocumentLocation, String endpointUrl, String namespace, String serviceName, String portName) {
		// Defaults to no WS-Addressing and no SOAP action.
		this(wsdlDocumentLocation, endpointUrl, namespace, serviceName, portName, false, null);
	}

	public WebserviceDispatchClient(String wsdlDocumentLocation, String endpointUrl, String namespace,
			String serviceName, String portName, boolean useAddressing, String soapActionUri) {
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
			URL wsdl = new URL(wsdlDocumentLocation);
			// The WSDL is fetched and parsed on each call; nothing is cached between invocations.
			Service service = Service.create(wsdl, new QName(namespace, serviceName));
			Dispatch<Source> dispatch = getDispatch(service);
			dispatch.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointUrl);

			// In PAYLOAD mode the request is the body content only, not a full SOAP envelope.
			Source requestStream = new StreamSource(new StringReader(request));

			Source response = dispatch.invoke(requestStream);

			Map<String, List<String>> responseHeadersMap = null;
			// Headers may be missing or of another type, in which case the map stays null.
			Object responseHeaders = dispatch.getResponseContext().get(MessageContext.HTTP_RESPONSE_HEADERS);
			if (responseHeaders instanceof  Map) {
				responseHeadersMap = (Map<String, List<String>>) responseHeaders;
			}

			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// A transformer with no stylesheet copies the Source as is into the writer.
			Transformer transformer = transformerFactory.newTransformer();
			transformer.transform(response, result);

			return new HttpResponse(writer.toString(), responseHeadersMap);
		} catch (MalformedURLException e) {
			// Bad URLs and transform failures are rethrown as an unchecked ICU argument exception
			// with the same message and cause.
			throw new IllegalIcuArgumentException(e.getMessage(), e);
		} catch (TransformerConfigurationException e) {
			throw new IllegalIcuArgumentException(e.getMessage(), e);
		} catch (TransformerException e) {
			throw new IllegalIcuArgumentException(e.getMessage(), e);
		}
	}

	private Dispatch<Source> getDispatch(Service service) {
		Dispatch<Source> dispatch;
		// Passing AddressingFeature turns on WS-Addressing for this dispatch only.
		if (useAddressing) {
			dispatch = service.createDispatch(new QName(namespace, portName), Source.class,
					Service.Mode.PAYLOAD, new AddressingFeature());
		} else {
			dispatch = service.createDispatch(new QName(namespace, portName), Source.class, Service.Mode.PAYLOAD);
		}

		// The SOAPAction flag is tied to whether a URI was given, so both properties are always
		// set consistently.
		dispatch.getRequestContext().put(BindingProvider.SOAPACTION_USE_PROPERTY, soapActionUri != null);
		dispatch.getRequestContext().put(BindingProvider.SOAPACTION_URI_PROPERTY,  soapActionUri);
		return dispatch;
	}


}
