/*
 * Stateless adapter with no fields, so one instance can serve every caller. Each result, including
 * false or a thrown exception, comes straight from EsbServMetaUtils.
 */
package com.galnovex.cloud.mwclient.servmeta.utils;

import com.galnovex.cloud.utils.itf.EsbServMetaHolderItf;

/**
 * The implementation behind EsbServMetaHolder: each call goes to the same-named method of
 * EsbServMetaUtils.
 */
public class EsbServMetaUtilsExecutor implements EsbServMetaHolderItf {

	@Override
	public boolean uploadServMeta(Class<?> api) {
		return EsbServMetaUtils.uploadServMeta(api);
	}

	/**
	 * The credential strings pass through unchanged; the one-argument overload supplies none of
	 * its own.
	 */
	@Override
	public boolean uploadServMeta(Class<?> api, String accessKey, String accessSectret, String appcode) {
		return EsbServMetaUtils.uploadServMeta(api, accessKey, accessSectret, appcode);
	}

	@Override
	public boolean uploadAll() {
		return EsbServMetaUtils.uploadAll();
	}

	/**
	 * Returns nothing, so unlike the other calls it gives the caller no success flag.
	 */
	@Override
	public void addServMeta(Class<?> api) {
		EsbServMetaUtils.addServMeta(api);
	}

	@Override
	public boolean delServMeta(Class<?> api) {
		return EsbServMetaUtils.delServMeta(api);
	}

	@Override
	public boolean delServMeta(Class<?> api, String accessKey, String accessSectret, String appcode) {
		return EsbServMetaUtils.delServMeta(api, accessKey, accessSectret, appcode);
	}

	@Override
	public boolean uploadServMetaByJson(String servMetaJson) {
		return EsbServMetaUtils.uploadServMetaByJson(servMetaJson);
	}
}
