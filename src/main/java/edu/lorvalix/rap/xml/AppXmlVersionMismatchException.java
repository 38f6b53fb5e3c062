/*
 * Unchecked exception that carries the expected and the found version strings alongside its
 * message, so a caller can report both without parsing the message text.
 */
package edu.lorvalix.rap.xml;

public class AppXmlVersionMismatchException extends RuntimeException {
  private String _foundVersion;
  private String _expectedVersion;

  public AppXmlVersionMismatchException(String s, String expectedVersion, String foundVersion) {
    super(s);
    _foundVersion = foundVersion;
    _expectedVersion = expectedVersion;
  }

  public String getExpectedVersion() {
    return _expectedVersion;
  }

  public String getFoundVersion() {
    return _foundVersion;
  }
}
