package cc.mibevan.lizmarket.bean;

/**
 * Advertisement link (componentType 0), e.g. the splash ad. Only the inherited picUrl and linkUrl
 * are used.
 */
public class LMAdLinkBean extends LMLinkBean {
}
