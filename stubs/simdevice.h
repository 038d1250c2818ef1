/* Stand-in for the counter itself (ST160/ST360/ST370/ST260): the simulated device that
 * both stand-ins (libZaldeTroNative and stserial) answer the protocol with. */
#ifndef SIMDEVICE_H
#define SIMDEVICE_H

struct simdev {
	int model;		/* 160, 360, 370, 260 */
	int serial;
	int hv;			/* volts */
	int preset;		/* index into the preset time table */
	int alarm, volume;
	int counting;
	long long base_mc;	/* counts (in thousandths) accumulated before start */
	long long base_ms;	/* elapsed ms accumulated before start */
	long long start_ms;	/* monotonic ms at start */
	int pending;		/* set command waiting for its value byte, or 0 */
};

void sim_init(struct simdev *d, int model, int serial);

/* Feeds one byte to the device. Fills out (5 bytes at most) with the reply and returns the
 * number of reply bytes, or minus that number when the byte is not a known command. */
int sim_byte(struct simdev *d, int b, unsigned char *out);

#endif
