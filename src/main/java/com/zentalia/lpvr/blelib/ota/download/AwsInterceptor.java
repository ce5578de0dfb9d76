/*
 * Signs each outgoing OkHttp request with AWS Signature Version 4. The request's endpoint, path,
 * method, query parameters, headers and body are copied into an AWS DefaultRequest. AWS4Signer
 * then adds its signing headers for the given service and region. Every header of the signed copy
 * is set back onto a rebuilt OkHttp request, which is passed down the chain.
 */
package com.zentalia.lpvr.blelib.ota.download;

import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.http.HttpMethodName;
import com.zentalia.amazonaws.AWSCredentialsProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/** Signs each request with AWS Signature Version 4 for the service and region (AWS's own signer). */
public class AwsInterceptor implements Interceptor {
    private final AWSCredentialsProvider credentials;
    private final String service;
    private final String region;

    public AwsInterceptor(AWSCredentialsProvider credentials, String service, String region) {
        this.credentials = credentials;
        this.service = service;
        this.region = region;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        DefaultRequest<Void> aws = new DefaultRequest<>(service);
        aws.setEndpoint(URI.create(url.scheme() + "://" + url.host() + (url.port() == HttpUrl.defaultPort(url.scheme()) ? "" : ":" + url.port())));
        aws.setResourcePath(url.encodedPath());
        aws.setHttpMethod(HttpMethodName.valueOf(request.method()));
        for (String name : url.queryParameterNames()) aws.addParameter(name, url.queryParameter(name));
        for (String name : request.headers().names()) aws.addHeader(name, request.header(name));
        if (request.body() != null) {
            Buffer body = new Buffer();
            request.body().writeTo(body);
            // The body is read whole into memory so the signer can hash it; the rebuilt request
            // still carries the original body.
            aws.setContent(new ByteArrayInputStream(body.readByteArray()));
        }
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName(service);
        signer.setRegionName(region);
        signer.sign(aws, credentials.getCredentials());
        Request.Builder signed = request.newBuilder();
        // header() replaces any value of the same name, so the signer's values win over the
        // originals.
        for (Map.Entry<String, String> header : aws.getHeaders().entrySet()) signed.header(header.getKey(), header.getValue());
        return chain.proceed(signed.build());
    }
}
