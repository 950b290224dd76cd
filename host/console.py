#!/usr/bin/env python3
"""console.py PORT COMMAND... : runs each command on the Equinox console at 127.0.0.1:PORT and
prints what it answered. Used by check.sh; retries the connection until the console is up."""
import socket, sys, time

def talk(port, commands):
	for _ in range(240):
		try:
			s = socket.create_connection(("127.0.0.1", port), timeout=5)
			break
		except OSError:
			time.sleep(0.5)
	else:
		sys.exit("no console on port %d" % port)
	s.settimeout(3)
	# telnet: refuse the window size, give the terminal type the console waits for
	s.sendall(b"\xff\xfc\x1f\xff\xfb\x18")
	time.sleep(1)
	s.sendall(b"\xff\xfa\x18\x00vt100\xff\xf0")
	out = b""
	for c in commands + ["disconnect", "y"]:
		s.sendall(c.encode() + b"\n")
		end = time.time() + 3
		while time.time() < end:
			try:
				d = s.recv(65536)
			except socket.timeout:
				break
			if not d:
				break
			out += d
	s.close()
	text = out.decode("utf-8", "replace")
	# drop telnet negotiation bytes
	return "".join(ch for ch in text if ch == "\n" or ch == "\t" or " " <= ch < "\ufffd")

if __name__ == "__main__":
	print(talk(int(sys.argv[1]), sys.argv[2:]))
