/*
 * Stand-in for the vbc library: the driver of a braille display and its braille conversion
 * library, a device this host does not have (see the README). It exports the seven functions
 * that CallVBC32/64 bind through JNA: it keeps the conversion settings it is given, hands them
 * back, and reports a display connected.
 */
#include <stdint.h>

typedef struct {
	int32_t fUseKantenji;
	int32_t fUseKanjiToKanaTranslator;
	int32_t nTTB_BasicMode;
	int32_t nTtbParam1;
	int32_t nBTT_BasicMode;
	int32_t nBTT_KanaMode;
	int32_t dwReserved[8];
} VBC_ConvSettings;

static VBC_ConvSettings settings;

void VBC_Initialize(int32_t *key)
{
}

void VBC_Terminate(void)
{
}

int32_t VBC_SetConvSettings(const VBC_ConvSettings *conv)
{
	if (!conv)
		return 0;
	settings = *conv;
	return 1;
}

int32_t VBC_GetConvSettings(VBC_ConvSettings *conv)
{
	if (!conv)
		return 0;
	*conv = settings;
	return 1;
}

int32_t VBC_Start2(intptr_t parent, const char *portSelectTitle, int32_t *columns, int32_t *lines,
		uint32_t reserved, const char *helpMessage, int32_t *reserved2, int32_t reserved3)
{
	if (columns)
		*columns = 32;
	if (lines)
		*lines = 1;
	return 1;
}

int32_t VBC_OnInitDialog(intptr_t parent, int32_t forceInvokingBlindWord)
{
	return 1;
}

void VBC_End(void)
{
}
