/*
 * Annotated remote interface whose app code is written DemoApp, scanned as the test app's. place
 * carries Swagger notes and one documented parameter. @IgnoreMethod keeps internal out of the
 * scan. Part is reached only through Line's Map.
 */
package com.galnovex.cloud.mwclient.servmeta;

import com.galnovex.cloud.middleware.rpc.IgnoreMethod;
import com.galnovex.cloud.middleware.rpc.RemoteCall;
import com.galnovex.cloud.mwclient.servmeta.annotation.ApiParam;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

/**
 * A documented remote interface of the test app (app code in mixed case), for its service metadata.
 */
@RemoteCall("DemoApp@demoprovider")
@Api(value = "orders", description = "Order service")
public interface OrderApi {

    @ApiOperation(value = "place", notes = "Places an order")
    Receipt place(@ApiParam(name = "lines", description = "order lines") List<Line> lines, int priority);

    @IgnoreMethod
    void internal();

    class Receipt {
        public long id;
    }

    class Line {
        public String sku;
        public Map<String, Part> parts;
    }

    class Part {
        public String code;
    }
}
