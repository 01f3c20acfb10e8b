/*
 * Exposes SignVerifyUtil's token check through SignVerifyUtilHolderItf, turning an IOException
 * into a logged false result.
 */
package com.galnovex.cloud.executor;

import com.galnovex.cloud.utils.itf.SignVerifyUtilHolderItf;
import com.galnovex.cloud.utils.sign.SignVerifyUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignVerifyUtilHolderExecutor implements SignVerifyUtilHolderItf {
	private static final Logger logger = LoggerFactory.getLogger(SignVerifyUtilHolderExecutor.class);

	public boolean verifyToken(HttpServletRequest req) {
		try {
			return SignVerifyUtil.verifyToken(req);
		} catch (IOException e) {
			// Read failures count as a rejected token, so callers get false rather than the
			// checked exception.
			logger.error("", e);
			return false;
		}
	};
}
