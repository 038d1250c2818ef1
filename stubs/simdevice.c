/* Stand-in for the counter itself (ST160/ST360/ST370/ST260): one simulated device answering
 * the one-byte protocol; counts at HV/20 counts per second of real time while counting. */
#define _POSIX_C_SOURCE 200809L
#include <stdlib.h>
#include <time.h>
#include "simdevice.h"

static const int preset_s[55] = {
	0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 25, 30, 40, 50, 60, 75, 90, 100, 120, 150,
	180, 200, 240, 300, 360, 400, 480, 500, 600, 720, 900, 1000, 1200, 1500, 1800, 2000,
	2400, 3000, 3600, 4800, 6000, 7200, 9000, 10800, 14400, 18000, 21600, 28800, 36000,
	43200, 64800, 86400
};

static long long now_ms(void)
{
	struct timespec t;

	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

void sim_init(struct simdev *d, int model, int serial)
{
	d->model = model;
	d->serial = serial;
	d->hv = model == 260 ? 500 : 0;
	d->preset = 0;
	d->alarm = 0;
	d->volume = 0;
	d->counting = 0;
	d->base_mc = 0;
	d->base_ms = 0;
	d->start_ms = 0;
	d->pending = 0;
}

/* Brings counts and elapsed time up to now and makes them the new base; stops at the preset. */
static void update(struct simdev *d)
{
	long long t, end, now;

	if (!d->counting)
		return;
	now = now_ms();
	t = d->base_ms + now - d->start_ms;
	end = preset_s[d->preset] * 1000LL;
	if (end && t >= end) {
		if (d->base_ms < end) {
			d->base_mc += (long long)(d->hv / 20) * (end - d->base_ms);
			d->base_ms = end;
		}
		d->counting = 0;
		return;
	}
	d->base_mc += (long long)(d->hv / 20) * (t - d->base_ms);
	d->base_ms = t;
	d->start_ms = now;
}

static int reply(unsigned char *out, int b, long v)
{
	out[0] = b;
	out[1] = v >> 24;
	out[2] = v >> 16;
	out[3] = v >> 8;
	out[4] = v;
	return 5;
}

int sim_byte(struct simdev *d, int b, unsigned char *out)
{
	char *e;

	b &= 0xff;
	out[0] = b;
	update(d);
	if (d->pending) {
		switch (d->pending) {
		case 0x10:
			if (d->model != 260)
				d->hv = b * 5;
			break;
		case 0x11:
			if (b < 55)
				d->preset = b;
			break;
		case 0x12:
			d->alarm = b;
			break;
		case 0x13:
			d->volume = b;
			break;
		}
		d->pending = 0;
		update(d);	/* a shorter preset may end the run now */
		return 1;
	}
	switch (b) {
	case 0x01:
		if (!d->counting) {
			d->counting = 1;
			d->start_ms = now_ms();
			update(d);
		}
		return 1;
	case 0x02:
		d->counting = 0;
		return 1;
	case 0x03:
		d->base_mc = 0;
		d->base_ms = 0;
		d->start_ms = now_ms();
		return 1;
	case 0x10: case 0x11: case 0x12: case 0x13:
		d->pending = b;
		return 1;
	case 0x51: case 0x52:
		return 1;
	case 0x40: return reply(out, b, d->base_mc / 1000);
	case 0x41: return reply(out, b, d->base_ms / 1000);
	case 0x42: return reply(out, b, d->counting ? d->hv / 20 : 0);
	case 0x43: return reply(out, b, d->hv);
	case 0x44: return reply(out, b, d->preset);
	case 0x45: return reply(out, b, d->alarm);
	case 0x46: return reply(out, b, d->volume);
	case 0x47: return reply(out, b, d->counting);
	case 0x48:
		e = getenv("ZALDETRO_BATTERY");
		return reply(out, b, e && *e ? atoi(e) : 100);
	case 0x4b: return reply(out, b, d->model * 10 + 1);
	}
	return b >= 0x40 && b <= 0x4f ? -reply(out, b, 0) : -1;
}
