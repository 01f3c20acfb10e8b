package demo.calc;

import com.galnovex.cloud.middleware.rpc.RemoteCall;
import com.galnovex.cloud.mwclient.servmeta.annotation.ApiParam;
import com.galnovex.cloud.mwclient.servmeta.annotation.ApiReturnValue;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import java.util.List;

/**
 * The example's remote interface, offered by the application demoapp (provider id demoprovider).
 * A consumer calls it through a stub of this interface; anyone can call it with a JSON or Hessian
 * RemoteInvocation posted to /CloudRemoteCall/demo.calc.CalcService/{method}.
 */
@RemoteCall("demoapp@demoprovider")
@Api(value = "calc", description = "Small arithmetic service")
public interface CalcService {

    @ApiOperation(value = "add", notes = "The sum of two numbers")
    int add(@ApiParam(name = "a", description = "first addend", required = true, exampleValue = "2") int a,
            @ApiParam(name = "b", description = "second addend", required = true, exampleValue = "3") int b);

    @ApiOperation(value = "divide", notes = "Integer division; a zero divisor is refused")
    int divide(@ApiParam(name = "dividend") int dividend, @ApiParam(name = "divisor") int divisor) throws CalcException;

    @ApiOperation(value = "summarize", notes = "Count, total and mean of the values")
    @ApiReturnValue(name = "summary", description = "count, total and mean")
    Summary summarize(@ApiParam(name = "values", description = "the numbers", exampleValue = "[1,2,3]") List<Integer> values);
}
