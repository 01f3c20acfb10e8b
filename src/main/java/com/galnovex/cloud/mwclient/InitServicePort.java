/*
 * Works out the port of the servlet container that hosts a context. An explicit port string takes
 * precedence over everything else. Otherwise a MwServletContextWarpper is unwrapped and the port
 * is read by reflection, using one of two paths chosen by the context's class name. Any reflection
 * failure returns null.
 */
package com.galnovex.cloud.mwclient;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.management.MalformedObjectNameException;
import javax.servlet.ServletContext;

public class InitServicePort implements IInitServicePort {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static  Iterable makeArrayObject(Object array){
        int i;
        List tem = new ArrayList();
        for ( i = 0; i < Array.getLength(array); i++){
            tem.add(Array.get(array, i));
        }
        return tem;
    }
	/* (non-Javadoc)
	 * @see com.galnovex.cloud.mwclient.IInitServicePort#SetPort(javax.servlet.ServletContext, java.lang.String)
	 */
	public Integer SetPort(ServletContext jettyContext ,String port) throws MalformedObjectNameException{
		ServletContext context = jettyContext;
		Integer result =null;
		
		// An explicit port skips all lookup: "8080" returns 8080, while a non-numeric string
		// throws NumberFormatException.
		if (port!= null){
			return new Integer(port);
		}
		
		if (jettyContext != null){	
				// The exact class comparison means a subclass of the wrapper is not unwrapped.
				if (jettyContext.getClass()==MwServletContextWarpper.class)
					context = ((MwServletContextWarpper)jettyContext).getContext();
		}else
			return result;	
		
		if (context.getClass().getName().equals("org.apache.catalina.core.ApplicationContextFacade")){	
			try {
				Field f = context.getClass().getDeclaredField("context");
				 f.setAccessible(true);
				 Object o = f.get(context);
				 
				 f = o.getClass().getDeclaredField("service");
				 f.setAccessible(true);
				 o= f.get(o);
				 
				 f = o.getClass().getDeclaredField("connectors");
				 f.setAccessible(true);
				 Object connectors[] = (Object[])f.get(o);
				 
				 // Only the first connector's port is returned.
				 o= connectors[0];
				 f = o.getClass().getDeclaredField("port");
				 f.setAccessible(true);
				 o = f.get(connectors[0]);
			 
				 return (Integer)o;
				 
				
			} catch (Exception e) {
				return null;
			}
		}else{
			try {  	
				// this$0 is the synthetic field that holds an inner class's enclosing instance,
				// which must offer getServer.
				Field f = context.getClass().getDeclaredField("this$0");
				f.setAccessible(true);
				Object outer = f.get(context);
				
				Object server = outer.getClass().getMethod("getServer").invoke(outer);
				 Object connectors = server.getClass().getMethod("getConnectors").invoke(server);
				 
				 List<Integer> result_port = new ArrayList<Integer>();  
				 Iterable connectorList = makeArrayObject(connectors);
				 for(Object  connector : connectorList){
				 	int portValue = (Integer) connector.getClass().getMethod("getPort").invoke(connector);
				 	result_port.add(new Integer(portValue));
				 }
				 
				 
				 // An empty connector list throws here, which is caught and returns null.
				 result = result_port.get(0);
				
			} catch (Exception e) {
				return null;
			} 
		}
		
		return result;
	}

}
