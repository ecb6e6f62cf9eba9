package oracle.sysman.ccr.util;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A proxy specification could not be parsed or checked. The return code is
 * one of the OCMProxySpec.OCMPROXY_E_* codes, and the parsed value is the part
 * of the specification that failed (the host, the port, ...).
 */
public class OCMProxySpecException extends CCRException
{
  private int m_retCode;
  private String m_parsedValue;

  public OCMProxySpecException( int retCode, String parsedValue )
  {
    super( parsedValue );
    m_retCode = retCode;
    m_parsedValue = parsedValue;
  }

  public int getRetCode()
  {
    return m_retCode;
  }

  public String getParsedValue()
  {
    return m_parsedValue;
  }
}
