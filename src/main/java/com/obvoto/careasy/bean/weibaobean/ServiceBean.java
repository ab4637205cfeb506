/*
 * Read-only pair of service id and service name, both Strings without setters.
 */
package com.obvoto.careasy.bean.weibaobean;

/**
 * 服务方式(送修、上门接车、上门维修)
 */
public class ServiceBean {

    private String id;
    private String servicename;

    public String getId() {
        return id;
    }

    public String getServicename() {
        return servicename;
    }
}
