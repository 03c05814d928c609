// Stand-in for the OpenCard Framework's security domain: where a set of credentials applies.
package opencard.opt.security;

public interface SecurityDomain {
}
