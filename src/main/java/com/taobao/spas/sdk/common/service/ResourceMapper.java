package com.taobao.spas.sdk.common.service;

/**
 * @Description: 资源路径代理，提供检索路径到鉴权路径的转换
 */
public interface ResourceMapper {

    /**
     * @Description: 在鉴权框架中进行检索路径的转换代理
     *
     * @param loc   作为检索索引时的原始路径
     *
     * @return 实际被鉴权的资源路径
     */
    String map(String loc);

    /**
     * @return 优先级
     */
    int getPriority();
}
