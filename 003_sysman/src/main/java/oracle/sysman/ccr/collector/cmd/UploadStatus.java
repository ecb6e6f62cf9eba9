package oracle.sysman.ccr.collector.cmd;

/**
 * One row of the diagnostic upload status table printed by the status
 * command: the values of an upload request, already formatted for display.
 */
class UploadStatus
{
  String m_startTime;
  String m_submitTime;
  String m_updateTime;
  String m_SR;
  String m_pkgName;
  String m_restartCnt;
  String m_status;
  String m_timeElapsed;

  UploadStatus(String startTime, String submitTime, String updateTime,
               String SR, String pkgName, String restartCnt,
               String status, String timeElapsed)
  {
    m_startTime = startTime;
    m_submitTime = submitTime;
    m_updateTime = updateTime;
    m_SR = SR;
    m_pkgName = pkgName;
    m_restartCnt = restartCnt;
    m_status = status;
    m_timeElapsed = timeElapsed;
  }
}
