package com.norvelin.skysafari;

/**
 * Plain holder of access point settings; nothing here checks modes or addresses.
 */
public class SkyQLinkAPConfig {
    String ssid;         /* ssid of access point to connect to */
    String pass;         /* passphrase to connect with */
    int security;              /* security mode */
    int dhcp_mode;      /* dhcp or static */
    String ip_addr;      /* if static, ip address */
    String netmask;            /* if static, netmask */
    String gateway;            /* if static, gateway address */
}
