package icecube.daq.datachecker;

import java.util.HashMap;

public class Named
{
  private String fName = null;

  /**
   * A static registry shared by all Named objects, so a name can belong to only one object at a
   * time.
   */
  private static HashMap fgNamedObjMap = new HashMap();

  /**
   * Create object with given name
   * @param name name of object
   */
  public Named(String name)
  {
    setName(name);
  }

  /**
   * Set name of object
   * @param s name
   */
  public void setName(String s)
  {
    // This compares references. An equal but distinct string fails the check below and is
    // rejected.
    if (s == fName)
    {
      return;
    }
    if (fgNamedObjMap.containsKey(s))
    { // Name already registered
      System.err.println("Named::setName:Object named " + s +
                         " is already registered. return without setting name");

      return;
    }
    // The old name is released before the new one is registered. On the first call this removes
    // the null key.
    fgNamedObjMap.remove(fName);
    fName = s;
    fgNamedObjMap.put(fName, this);
  }

  /**
   * Get name of object
   * @return name of object
   */
  public String getName()
  {
    return fName;
  }
}
