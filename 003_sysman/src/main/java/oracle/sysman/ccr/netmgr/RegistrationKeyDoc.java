package oracle.sysman.ccr.netmgr;

/**
 * Encapsulates the information obtained by transforming the Registration Key Text Document
 */

public class RegistrationKeyDoc
{

  /**
   * RegistrationKey
   */
private String  m_strKey = null;

  /**
   * OCM Gold Cookie Identification
   */
private String  m_strGCID = null;

  /**
   * false if the customer was issued a key valid only for a desingated node of a
   * configuration
   */
private Boolean  m_booleanUniqueCSI = null;


  /**
   * Default Constructor
   */
  RegistrationKeyDoc ()
  {
  } // RegistrationKeyDoc()

  /**
   * Set the Registration Key.
   *
   * @param String   registration key
   */
  void setKey (String inKey)
  {
    m_strKey = inKey;
  } // setKey()


  /**
   * Set the OCM GCID (Gold Cookie Identifier) value.
   *
   * @param String   GCID value
   */
  void setGCID (String inGCID)
  {
    m_strGCID = inGCID;
  } // setGCID()


  /**
   * Set whether or not the key supports unique CSI registrations.
   *
   * @param Boolean  true if the registration key supports unique CSI registration.
   */
  void isUniqueCSIRegistration (Boolean inCSI)
  {
    // Despite its name, this is the setter for the unique CSI flag.
    m_booleanUniqueCSI = inCSI;
  } // isUniqueCSIRegistration()


  /**
   * Get the Registration Key
   *
   * @return    registration key
   */
  public String getKey ()
  {
    return m_strKey;
  } // getKey()


  /**
   * Get the OCM GCID
   *
   * @return    OCM GCID value
   */
  public String getGCID ()
  {
    return m_strGCID;
  } // getGCID()


  /**
   * Returns true if the key supports unique CSI registrations.
   *
   * @return    true if the key supports unique registrations.
   */
  public Boolean holdsUniqueCSI ()
  {
    // Returns null until isUniqueCSIRegistration has been called; unboxing the result directly
    // would then throw NullPointerException.
    return m_booleanUniqueCSI;
  } // holdsUniqueCSI()


  /**
   * Returns true if this object has been properly initialized.
   *
   * @return    true if this object has been properly initialized.
   */
  boolean isValid ()
  {
    boolean isValidCond = false;

    // Valid only when all three values are set. The setters accept null, so passing null to any of
    // them leaves the document invalid.
    if (m_strKey != null && m_strGCID != null && m_booleanUniqueCSI != null) {
      isValidCond = true;
    }

    return isValidCond;
  } // isValid()

} // class RegistrationKeyDoc
