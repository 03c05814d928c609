// Stand-in for CardContact's standardized domain parameter identifiers.
package de.cardcontact.opencard.eac;

public class StandardizedDomainParameter {

    public static final int secp256r1 = 12;
}
