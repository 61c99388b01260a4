package icecube.icebucket.jaxb.impl.runtime;

import com.sun.msv.verifier.DocumentDeclaration;

/**
 * Stand-in for the icebucket JAXB 1 runtime (see README): an object that can be validated.
 */
public interface ValidatableObject
{
    Class getPrimaryInterface();

    DocumentDeclaration createRawValidator();
}
