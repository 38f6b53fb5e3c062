/*
 * Runs an interactive prompt that keeps named lists of words in memory: main reads standard input
 * line by line and passes each line to parseCommand. parseCommand picks a handler by the line's
 * prefix, and each handler splits the line on whitespace and re-checks that the first token is
 * exactly its command word, so a line like "shows a" matches the prefix but is then ignored. All
 * handlers read and change listInfo, the shared map from list name to words. Unrecognized lines do
 * nothing.
 */
package edu.lorvalix.rap.util.dataWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A simple command line interface.
 *
 * Suported commands are: add list clear exit quit remove show copy
 *
 *
 *
 */
public class GenericCLI
{

  /**
   * Keys are list names and values are Vectors of strings; a list is created on the first add or
   * copy into it.
   */
  public Hashtable listInfo = new Hashtable();

  /**
   * interpret the provided command
   */
  public void parseCommand(String command)
  {

    if (command.startsWith("show"))
    {
      runShowCommand(command);
    } else if (command.startsWith("add"))
    {
      runAddCommand(command);
    } else if (command.startsWith("remove"))
    {
      runRemoveCommand(command);
    } else if (command.startsWith("copy"))
    {
      runCopyCommand(command);
    } else if (command.startsWith("list"))
    {
      runListCommand(command);
    } else if (command.startsWith("quit") || command.startsWith("exit"))
    {
      // Prefix matching means any line beginning with quit or exit, such as "quitting", ends the
      // process.
      System.exit(0);
    } else if (command.startsWith("clear"))
    {
      // Replaces the table rather than emptying it, dropping every list at once.
      listInfo = new Hashtable();
    }
  }

  /**
   * parse the show command.
   */
  protected void runShowCommand(String command)
  {
    StringTokenizer tokens = new StringTokenizer(command);
    if (!tokens.nextToken().equals("show"))
    {
      return;
    }
    while (tokens.hasMoreTokens())
    {
      String next = tokens.nextToken();
      Vector info = (Vector) listInfo.get(next);
      if (info == null)
      {
        System.out.println("No information found: " + next);
        continue;
      }
      System.out.println(next + " :");
      for (int i = 0; i < info.size(); i++)
      {
        System.out.println(info.elementAt(i));
      }
    }

  }

  protected void runAddCommand(String command)
  {
    StringTokenizer tokens = new StringTokenizer(command);
    if (!tokens.nextToken().equals("add"))
    {
      return;
    }
    if (!tokens.hasMoreTokens())
    {
      return;
    }
    String list = tokens.nextToken();
    Vector info = (Vector) listInfo.get(list);
    // The first add to a name creates its list; words already present are appended again, so
    // duplicates are kept.
    if (info == null)
    {
      info = new Vector();
      listInfo.put(list, info);
    }
    while (tokens.hasMoreTokens())
    {
      String next = tokens.nextToken();
      info.addElement(next);
    }

  }

  protected void runRemoveCommand(String command)
  {
    StringTokenizer tokens = new StringTokenizer(command);
    if (!tokens.nextToken().equals("remove"))
    {
      return;
    }
    if (!tokens.hasMoreTokens())
    {
      return;
    }
    String list = tokens.nextToken();
    Vector info = (Vector) listInfo.get(list);
    if (info == null)
    {
      return;
    }
    // "remove name" with no words deletes the whole list; otherwise each word drops only its first
    // occurrence.
    if (!tokens.hasMoreTokens())
    {
      listInfo.remove(list);
      return;
    }
    while (tokens.hasMoreTokens())
    {
      String next = tokens.nextToken();
      info.removeElement(next);
    }

  }

  protected void runCopyCommand(String command)
  {
    StringTokenizer tokens = new StringTokenizer(command);
    if (!tokens.nextToken().equals("copy"))
    {
      return;
    }
    if (!tokens.hasMoreTokens())
    {
      return;
    }
    String source = tokens.nextToken();
    if (!tokens.hasMoreTokens())
    {
      return;
    }
    String dest = tokens.nextToken();
    Vector sourceV = (Vector) listInfo.get(source);
    Vector destV = (Vector) listInfo.get(dest);
    if (sourceV == null)
    {
      return;
    }
    if (destV == null)
    {
      destV = new Vector();
      listInfo.put(dest, destV);
    }
    // The size is captured before the loop, so copying a list onto itself doubles it once instead
    // of looping forever.
    for (int i = 0, n = sourceV.size(); i < n; i++)
    {
      destV.addElement(sourceV.elementAt(i));
    }
  }

  protected void runListCommand(String command)
  {
    StringTokenizer tokens = new StringTokenizer(command);
    if (!tokens.nextToken().equals("list"))
    {
      return;
    }

    Enumeration keys = listInfo.keys();
    while (keys.hasMoreElements())
    {
      // Prints each name with its word count, in the Hashtable's iteration order rather than
      // insertion order.
      String next = (String) keys.nextElement();
      Vector v = (Vector) listInfo.get(next);
      System.out.println(next + "(" + v.size() + ")");
    }
  }

  public static void main(String[] args) throws Exception
  {
    GenericCLI cli = new GenericCLI();

    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String bf = null;
    System.out.print("CLI> ");
    while ((bf = in.readLine()) != null)
    {
      cli.parseCommand(bf);
      System.out.print("CLI> ");
    }
  }

}
