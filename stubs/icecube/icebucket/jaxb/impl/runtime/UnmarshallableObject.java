package icecube.icebucket.jaxb.impl.runtime;

/**
 * Stand-in for the icebucket JAXB 1 runtime (see README): an object that can be unmarshalled.
 */
public interface UnmarshallableObject
{
    UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context);
}
