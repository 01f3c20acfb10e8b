package demo.client;

import demo.calc.CalcException;
import demo.calc.CalcService;
import demo.calc.Summary;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The consumer's REST endpoint. In an application other than demoapp (consumer.args) CalcService is a
 * stub the middleware injects, so each request is a remote call to a demoapp instance; the provider's
 * exception (or a failed call) comes back as the error of the request.
 */
@RestController
public class CalcController {

    @Autowired
    private CalcService calcService;

    @GetMapping("/calc/add")
    public int add(@RequestParam int a, @RequestParam int b) {
        return calcService.add(a, b);
    }

    @GetMapping("/calc/divide")
    public int divide(@RequestParam int a, @RequestParam int b) throws CalcException {
        return calcService.divide(a, b);
    }

    @GetMapping("/calc/summarize")
    public Summary summarize(@RequestParam List<Integer> values) {
        return calcService.summarize(values);
    }
}
