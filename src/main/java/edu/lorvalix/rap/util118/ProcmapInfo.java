/*
 * Holds one process record from the process mapper and can decode it from a binary
 * CSerializableInputStream. The stream constructor reads seven ints and then four discarded bytes.
 * It next reads five fixed-width NUL-padded strings whose widths come from the Procmap length
 * limits, so the reads must stay in exactly this order. Time fields are wrapped as UnixDate from
 * int seconds values. The other constructors build the same state from arguments, or from zeros
 * and empty strings.
 */
package edu.lorvalix.rap.util118;

import java.io.IOException;

/**
 * <code>ProcmapInfo</code> encapsulates process info from the
 * procmap program.
 */
public class ProcmapInfo extends Procmap
{
    private int _pid;
    private UnixDate _heartbeatTime;
    private UnixDate _startTime;
    /**
     * getRegisterInterval multiplies this value by 1000 as a long; for example, 60 gives 60000.
     */
    private int _maxRegInterval;

    private int _status;
    private UnixDate _lastRegisteredTime;
    private int _nReg;

    private String _name;
    private String _instance;
    private String _host;
    private String _user;
    private String _statusStr;

    public ProcmapInfo()
    {
	this(0, 0, 0, 0, 0, 0, 0, "", "", "", "", "");
    }

    public ProcmapInfo(int pid, int heartbeat_time, int start_time, int max_reg_interval, int status,
		int last_registered, int n_reg, String name, String instance, String host, String user, String status_str)
    {
	_pid = pid;
	_heartbeatTime = new UnixDate(heartbeat_time);
	_startTime = new UnixDate(start_time);
	_maxRegInterval = max_reg_interval;

	_status = status;
	_lastRegisteredTime = new UnixDate(last_registered);
	_nReg = n_reg;

	_name = name;
	_instance = instance;
	_host = host;
	_user = user;
	_statusStr = status_str;
    }

    /**
     * Consumes exactly 512 bytes: eight 4-byte ints including the skipped one, then
     * 64+64+64+32+256 = 480 bytes of strings. A shorter stream ends in an EOFException from the
     * base-class reads.
     */
    public ProcmapInfo(CSerializableInputStream stream) throws IOException
    {
        _pid = stream.readInt();
        _heartbeatTime = new UnixDate(stream.readInt());
        _startTime = new UnixDate(stream.readInt());
        _maxRegInterval = stream.readInt();

        _status = stream.readInt();
        _lastRegisteredTime = new UnixDate(stream.readInt());
        _nReg = stream.readInt();
	
	// skip 4 bytes
	stream.readInt();
	
        // Each read consumes the full fixed width even when the text is shorter, which keeps later
        // fields aligned; readString then trims the result.
        _name = stream.readString(NAME_MAX);
        _instance = stream.readString(INSTANCE_MAX);
        _host = stream.readString(HOST_MAX);
        _user = stream.readString(USER_MAX);
        _statusStr = stream.readString(STATUS_MAX);
    }

    public String toString()
    {
        // Heartbeat and last-registered times are left out here; print shows them.
        return _name + " " + _instance + " " + _host + " " + _user
            + " " + _pid
            + " " + _maxRegInterval
            + " " + _startTime
            + " " + _nReg
            + " " + _status + " " + _statusStr;
    }

    public String getName() { return _name; }
    public String getInstance() { return _instance; }
    public String getHost() { return _host; }
    public String getUser() { return _user; }
    public int getPID() { return _pid; }
    public int getStatus() { return _status; }
    public String getStatusString() { return _statusStr; }

    public UnixDate getHeartbeatTime() { return _heartbeatTime; }
    public UnixDate getStartTime() { return _startTime; }
    public UnixDate getLastRegTime() { return _lastRegisteredTime; }

    public int getNumRegistrations() { return _nReg; }
    /**
     * The 1000L operand makes the product a long, so a large seconds value does not overflow int.
     */
    public long getRegisterInterval() { return _maxRegInterval * 1000L; }

    public void print()
    {
	System.out.println("---------------------------------------------");
	System.out.println("Procmap Info :");
	System.out.println("name : " + _name);
	System.out.println("pid : " + _pid);
	System.out.println("instance : " + _instance);
	System.out.println("host : " + _host);
	System.out.println("user : " + _user);
	
	System.out.println("heartbeatTime : " + DateFormater.format(_heartbeatTime));
	System.out.println("startTime : " + DateFormater.format(_startTime));
	System.out.println("maxRegInterval : " + _maxRegInterval);

	System.out.println("status : " + _status);
	System.out.println("lastRegisteredTime : " + DateFormater.format(_lastRegisteredTime));
	System.out.println("nReg : " + _nReg);
    }
}
