/* Stand-in for a counter on a serial line: opens a pseudo-terminal, prints the path of its
 * slave side, and answers the protocol there with a simulated counter until killed.
 * Usage: stserial [model]   (model 160, 360, 370 or 260; default 160) */
#define _GNU_SOURCE
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <termios.h>
#include <unistd.h>
#include "simdevice.h"

int main(int argc, char **argv)
{
	struct simdev dev;
	struct termios tio;
	unsigned char in[64], out[5];
	char *name;
	int m, s, i, n, r;

	sim_init(&dev, argc > 1 ? atoi(argv[1]) : 160, 1);
	m = posix_openpt(O_RDWR | O_NOCTTY);
	if (m < 0 || grantpt(m) || unlockpt(m) || !(name = ptsname(m))) {
		perror("stserial: pty");
		return 1;
	}
	/* kept open so the master never sees EIO when the client closes its side */
	s = open(name, O_RDWR | O_NOCTTY);
	if (s < 0 || tcgetattr(s, &tio)) {
		perror(name);
		return 1;
	}
	cfmakeraw(&tio);
	cfsetspeed(&tio, B9600);
	tcsetattr(s, TCSANOW, &tio);
	printf("%s\n", name);
	fflush(stdout);
	for (;;) {
		r = read(m, in, sizeof in);
		if (r < 0 && errno != EINTR) {
			usleep(100000);
			continue;
		}
		for (i = 0; i < r; i++) {
			n = sim_byte(&dev, in[i], out);
			if (write(m, out, n < 0 ? -n : n) < 0)
				perror("stserial: write");
		}
	}
}
