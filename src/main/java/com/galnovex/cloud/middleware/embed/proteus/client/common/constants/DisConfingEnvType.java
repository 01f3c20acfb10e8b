/*
 * Lists deployment environments, each with a numeric id, a display name and a lowercase config
 * name, and finds a constant by id or by config name.
 */
package com.galnovex.cloud.middleware.embed.proteus.client.common.constants;

/** 
 * @Description 配置管理模块系统配置编码枚举
 * 
 */

public enum DisConfingEnvType {
	
	DEV(new Long(1),"开发","dev"),
	
	TEST(new Long(2),"测试","test"),
	
	STAGE(new Long(3),"灰度","stage"),
	
	ONLINE(new Long(4),"生产","online"),
	
	DAILY(new Long(5),"日常","daily"),
	
	COMBINE(new Long(6),"联调","combine");
	
	private DisConfingEnvType(Long envId, String envName, String confName) {
		this.envId = envId;
		this.envName = envName;
		this.confName = confName;
	}
	
	//环境编码
	private Long envId = new Long(0);
	//环境名称
	private String envName = null;
	//配置名称
	private String confName = null;
	
	/**
	 * Matches by position, not by the stored envId: the counter starts at 1 and rises with each
	 * constant in declaration order, so id 3 yields STAGE. Reordering constants changes the
	 * mapping. An unknown id returns null, and a null id throws.
	 */
	public static DisConfingEnvType getTypeById(Long envId){
		Long indexTemp = new Long(1);
		for(DisConfingEnvType enums : DisConfingEnvType.values()){
			if(envId.equals(indexTemp)){
				return enums;
			}
			indexTemp++;
		}
		return null;
	}
	
	public static DisConfingEnvType getTypeByName(String name){
		for(DisConfingEnvType enums : DisConfingEnvType.values()){
			// Case-insensitive, so "Online" finds ONLINE; a null name throws.
			if(name.equalsIgnoreCase(enums.confName)){
				return enums;
			}
		}
		return null;
	}

	public Long getEnvId() {
		return envId;
	}

	public String getEnvName() {
		return envName;
	}

	public String getConfName() {
		return confName;
	}
}
