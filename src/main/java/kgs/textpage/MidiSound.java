/*
 * Plays one named short note sequence on the default Java Sound synthesizer when run as a thread.
 * run opens the synthesizer, which fills the shared channels array, and selects bank 0 program 0
 * on channel 0. It then calls the Play method, if any, whose key matches the sound string, and
 * closes the synthesizer afterwards. Each Play method needs MidiStart to have succeeded first,
 * writes only to channel 0, and paces its notes with Thread.sleep on the calling thread, so it
 * blocks for the whole sequence. Pitches are offsets from MIDI note 72, and velocities range from
 * 10 to 40.
 */
package kgs.textpage;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Patch;
import javax.sound.midi.Synthesizer;

public class MidiSound implements Runnable{

// サウンド出力
Synthesizer dev = null;
/**
 * Filled by MidiStart and null until then, so any Play method called earlier fails.
 */
MidiChannel channels[];
Thread theThread;
/**
 * Key matched in run to choose the sequence; it must be non-null, since run calls equals on it.
 */
String sound;

public MidiSound(String sound){
	this.sound = sound;
}
/** Midi音源を登録する */
public boolean MidiStart(){
	
	// Any failure to get or open the synthesizer returns false, leaving channels unset.
	try {
		dev = MidiSystem.getSynthesizer();
		dev.open();
	} catch (Exception e) {
		e.printStackTrace();
		return false;
	}
	channels = dev.getChannels();
	return true;
}

/** Midi音源登録を解除する */
public void MidiEnd(){
	// dev must have been set by MidiStart, or this throws.
	dev.close();
}
 
/** Midi楽器を選択する */
public boolean SelectProgram(int ch, int bank, int num){

	// The match is used only as a gate; no instrument is loaded here.
	Instrument instruments[] = dev.getAvailableInstruments();
	boolean findpgm = false;
	for(Instrument i : instruments){
		Patch p = i.getPatch();
		int bank_pgm = p.getBank();
		int pgm = p.getProgram();
		if(bank_pgm == bank && pgm == num) findpgm = true;
	}
	if(findpgm == false) return false;
	// Uses programChange(bank, program) with the lowest bank bit moved into the program value:
	// bank 3 and num 5 become bank 1, program 133, and run's call with 0 and 0 sends bank 0,
	// program 0.
	channels[ch].programChange(bank >> 1, ((bank & 0x01) << 7) + num);
	return true;
}

/** スレッドを待機させる */
public boolean Wait(int time){
	// The pause is in milliseconds; an interrupt ends it early and returns false, which the Play
	// methods ignore.
	try {
		Thread.sleep(time);
	} catch (Exception e) {
		e.printStackTrace();
		return false;
	}
	return true;
}

public boolean Play_open_long_Am(){
	// Only the re-struck note gets a noteOff, so all other notes ring until allNotesOff; the waits
	// add up to 120+120+60+60+840 = 1200 ms.
	int n = 20 + 52;
	channels[0].noteOn(n + 0,  30);	Wait(60 * 2);	
	channels[0].noteOn(n + 4,  40);	Wait(60 * 2);	
	// Releases offset 4 so the next line strikes the same pitch again at a lower velocity.
	channels[0].noteOff(n + 4);	
	channels[0].noteOn(n + 4,  30);	Wait(60);	
	channels[0].noteOn(n + 9,  40);	Wait(60);	
	channels[0].noteOn(n + 12, 40);	Wait(60  * 12  + 60 * 2);	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_open_long_C(){
	// Same timing as Play_open_long_Am; only the fourth note differs, offset 7 instead of 9.
	int n = 20 + 52;
	channels[0].noteOn(n + 0,  30);	Wait(60 * 2);	
	channels[0].noteOn(n + 4,  40);	Wait(60 * 2);	
	channels[0].noteOff(n + 4);	
	channels[0].noteOn(n + 4,  30);	Wait(60);	
	channels[0].noteOn(n + 7,  40);	Wait(60);	
	channels[0].noteOn(n + 12, 40);	Wait(60  * 12  + 60 * 2);	
	channels[0].allNotesOff();	
	return true;
}
public boolean Play_open_long_C9(){
	// Same as Play_open_long_C except for the top note, offset 14.
	int n = 20 + 52;
	channels[0].noteOn(n + 0,  30);	Wait(60 * 2);	
	channels[0].noteOn(n + 4,  40);	Wait(60 * 2);	
	channels[0].noteOff(n + 4);	
	channels[0].noteOn(n + 4,  30);	Wait(60);	
	channels[0].noteOn(n + 7,  40);	Wait(60);	
	channels[0].noteOn(n + 14, 40);	Wait(60  * 12  + 60 * 2);	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_open_CM7(){
	// Four notes 60 ms apart, with the last held 780 ms, so 960 ms pass before release.
	int n = 20 + 52;
	channels[0].noteOn(n + 0,  30);	Wait(60);	
	channels[0].noteOn(n + 4,  40);	Wait(60);	
	channels[0].noteOn(n + 7,  40);	Wait(60);	
	channels[0].noteOn(n + 11, 40);	Wait(60 * 12  + 60);	
	channels[0].allNotesOff();	
	return true;
}
public boolean Play_open_Dsus4(){
	int n = 20 + 52;
	channels[0].noteOn(n + 2,  30);	Wait(60);	
	channels[0].noteOn(n + 7,  40);	Wait(60);	
	channels[0].noteOn(n + 9,  40);	Wait(60);	
	channels[0].noteOn(n + 14, 40);	Wait(60 * 12  + 60);	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_open_Dm7(){
	int n = 20 + 52;
	channels[0].noteOn(n + 2,  30);	Wait(60);	
	channels[0].noteOn(n + 5,  40);	Wait(60);	
	channels[0].noteOn(n + 9,  40);	Wait(60);	
	channels[0].noteOn(n + 12, 40);	Wait(60 * 12  + 60);	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_open_Em7(){
	int n = 20 + 52;
	channels[0].noteOn(n + 4,  30);	Wait(60);	
	channels[0].noteOn(n + 7,  40);	Wait(60);	
	channels[0].noteOn(n + 11, 40);	Wait(60);	
	channels[0].noteOn(n + 14, 40);	Wait(60 * 12  + 60);	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_open_F(){
	int n = 20 + 52;
	channels[0].noteOn(n + 0,  30);	Wait(60);	
	channels[0].noteOn(n + 5,  40);	Wait(60);	
	channels[0].noteOn(n + 9,  40);	Wait(60);	
	channels[0].noteOn(n + 12, 40);	Wait(60 * 12  + 60);	
	channels[0].allNotesOff();	
	return true;
}
public boolean Play_open_Ddim(){
	int n = 20 + 52;
	channels[0].noteOn(n + 2,  30);	Wait(60);	
	channels[0].noteOn(n + 5,  40);	Wait(60);	
	channels[0].noteOn(n + 8,  40);	Wait(60);	
	channels[0].noteOn(n + 11, 40);	Wait(60 * 12  + 60);	
	channels[0].allNotesOff();	
	return true;
}
public boolean Play_close_Em7(){
	// Plays the offsets of Play_open_Em7 in reverse order, top note first, with the same timing.
	int n = 20 + 52;
	channels[0].noteOn(n + 14, 40);	Wait(60);	
	channels[0].noteOn(n + 11, 40);	Wait(60);	
	channels[0].noteOn(n + 7,  40);	Wait(60);	
	channels[0].noteOn(n + 4,  30);	Wait(60 * 12  + 60);
	channels[0].allNotesOff();	
	return true;
}


public boolean Play_note_C(){
	// All four notes start together and are held 720 ms.
	int n = 20 + 52;
	channels[0].noteOn(n + 0,  40);	 
	channels[0].noteOn(n + 4,  40);	 
	channels[0].noteOn(n + 7,  40);		 
	channels[0].noteOn(n + 12, 40);	Wait(60 * 12 );	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_note_Doct(){
	// Three notes rising at 120 ms steps, with the last held 240 ms, 480 ms in total.
	int n = 20 + 52;
	channels[0].noteOn(n + 2,  40);	Wait(60 * 2);	
	channels[0].noteOn(n + 9,  40);	Wait(60 * 2);	
	channels[0].noteOn(n + 14, 40);	Wait(60 * 4);	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_note_Eoct(){
	int n = 20 + 52;
	channels[0].noteOn(n + 4,  40);	Wait(60 * 2);	
	channels[0].noteOn(n + 11, 40);	Wait(60 * 2);	
	channels[0].noteOn(n + 16, 40);	Wait(60 * 4);	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_note_Foct(){
	int n = 20 + 52;
	channels[0].noteOn(n + 5,  40);	Wait(60 * 2);	
	channels[0].noteOn(n + 12, 40);	Wait(60 * 2);	
	channels[0].noteOn(n + 17, 40);	Wait(60 * 4);	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_note_D(){
	int n = 20 + 52;
	channels[0].noteOn(n + 2,  40);		 
	channels[0].noteOn(n + 6,  40);		 
	channels[0].noteOn(n + 9,  40);		 
	channels[0].noteOn(n + 14, 40);	Wait(60 * 12 );	
	channels[0].allNotesOff();	
	return true;
}


public boolean Play_note_E(){
	int n = 20 + 52;
	channels[0].noteOn(n + 4,  40);		 
	channels[0].noteOn(n + 8,  40);		 
	channels[0].noteOn(n + 11,  40);		 
	channels[0].noteOn(n + 16,  40);	Wait(60 * 12 );	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_note_F(){
	int n = 20 + 52;
	channels[0].noteOn(n + 5,  40);		 
	channels[0].noteOn(n + 9,  40);		 
	channels[0].noteOn(n + 12,  40);		 
	channels[0].noteOn(n + 17,  40);	Wait(60 * 12 );	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_note_Aoct(){
	int n = 20 + 52;
	channels[0].noteOn(n + 9,  40);		Wait(60 * 2	);
	channels[0].noteOn(n + 16,  40);	Wait(60 * 2	);
	channels[0].noteOn(n + 21,  40);	Wait(60 * 4	);
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_note_G(){
	int n = 20 + 52;
	// n - 1 puts the lowest note one step below the base, the only negative offset in this class;
	// this chord is held 240 ms rather than 720.
	channels[0].noteOn(n - 1,  40);		 
	channels[0].noteOn(n + 2,  40);		 
	channels[0].noteOn(n + 7,  40);		 
	channels[0].noteOn(n + 11,  40);	Wait(60 * 4 );	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_note_eg(){
	// Two quieter notes struck together and held 240 ms.
	int n = 20 + 52;
	channels[0].noteOn(n + 4,  30);		 
	channels[0].noteOn(n + 7,  30);		Wait(60 * 4);	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_note_ec(){
	int n = 20 + 52;
	channels[0].noteOn(n + 4,  30);		 
	channels[0].noteOn(n + 12,  30);	Wait(60 * 4);	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_open_ea(){
	// Alternates offsets 4 and 9 while the velocity falls 40, 30, 20, 10, striking the same keys
	// again without a noteOff; the doubled waits add 240 ms pauses, for 1440 ms in all.
	int n = 20 + 52;
	channels[0].noteOn(n + 4,  40);		Wait(60 * 2 );
	channels[0].noteOn(n + 9,  40);		Wait(60 * 2 );
	channels[0].noteOn(n + 4,  30);		Wait(60 * 2 );
	channels[0].noteOn(n + 9,  30);		Wait(60 * 2 );
	channels[0].noteOn(n + 4,  20);		Wait(60 * 2 );
	channels[0].noteOn(n + 9,  20);		Wait(60 * 2 ); Wait(60 * 4 );
	channels[0].noteOn(n + 4,  10);		Wait(60 * 2 );
	channels[0].noteOn(n + 9,  10);		Wait(60 * 2 ); Wait(60 * 4 );	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_close_ea(){
	// Same fading pattern with each pair's order reversed and a single extra pause at the end.
	int n = 20 + 52;
	channels[0].noteOn(n + 9,  40);		Wait(60 * 2 );
	channels[0].noteOn(n + 4,  40);		Wait(60 * 2 );
	channels[0].noteOn(n + 9,  30);		Wait(60 * 2 );
	channels[0].noteOn(n + 4,  30);		Wait(60 * 2 );
	channels[0].noteOn(n + 9,  20);		Wait(60 * 2 );
	channels[0].noteOn(n + 4,  20);		Wait(60 * 2 );
	channels[0].noteOn(n + 9,  10);		Wait(60 * 2 );
	channels[0].noteOn(n + 4,  10);		Wait(60 * 2 ); Wait(60 * 4 );	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_up_ea(){
	// A 60 ms lead-in note into a note held 180 ms.
	int n = 20 + 52;
	channels[0].noteOn(n + 4,  30);		Wait(60);
	channels[0].noteOn(n + 9,  40);		Wait(60 * 3);	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_down_ec(){
	// Offset 4 and then the base note, falling where Play_up_ea rises.
	int n = 20 + 52;
	channels[0].noteOn(n + 4,  30);		Wait(60);
	channels[0].noteOn(n + 0,  40);		Wait(60 * 3);	
	channels[0].allNotesOff();	
	return true;
}

public boolean Play_note_eae(){
	// Offsets 4, 9, 4 at 60 ms steps, with the last held 180 ms.
	int n = 20 + 52;
	channels[0].noteOn(n + 4,  30);		Wait(60 );
	channels[0].noteOn(n + 9,  40);		Wait(60 );
	channels[0].noteOn(n + 4,  40);		Wait(60 * 3);	
	channels[0].allNotesOff();	
	return true;
}

  // Thread.Run処理
public void run() {
	
	// Priority 8 lies between Thread.NORM_PRIORITY (5) and Thread.MAX_PRIORITY (10).
	theThread = Thread.currentThread();
	theThread.setPriority(8);

	// If the synthesizer cannot be opened, nothing plays and MidiEnd is not reached.
	if(MidiStart() == false) return;
	// The result is ignored, so playback goes on with the channel's current program when no
	// instrument matches.
	SelectProgram(0, 0, 0);
	Wait(100);
	// Keys are matched case-sensitively, one per Play method; an unknown key plays nothing, but
	// run still pauses and closes the synthesizer.
	if(sound.equals("Open_long_Am"))	{ Play_open_long_Am();	} 
	else if(sound.equals("Open_long_C"))	{ Play_open_long_C();	} 
	else if(sound.equals("Open_long_C9"))	{ Play_open_long_C9();	} 
	else if(sound.equals("Open_CM7"))		{ Play_open_CM7();	} 
	else if(sound.equals("Open_Dsus4"))		{ Play_open_Dsus4();	} 
	else if(sound.equals("Open_Dm7"))		{ Play_open_Dm7();	} 
	else if(sound.equals("Open_Em7"))		{ Play_open_Em7();	} 
	else if(sound.equals("Open_F"))			{ Play_open_F();	} 
	else if(sound.equals("Open_Ddim"))		{ Play_open_Ddim();	} 
	else if(sound.equals("Close_Em7"))		{ Play_close_Em7();	} 
	else if(sound.equals("Note_C"))			{ Play_note_C();	} 
	else if(sound.equals("Note_Doct"))		{ Play_note_Doct();	} 
	else if(sound.equals("Note_Eoct"))		{ Play_note_Eoct();	} 
	else if(sound.equals("Note_Foct"))		{ Play_note_Foct();	} 
	else if(sound.equals("Note_Aoct"))		{ Play_note_Aoct();	} 
	else if(sound.equals("Note_G"))			{ Play_note_G();	} 
	else if(sound.equals("Note_D"))			{ Play_note_D();	} 
	else if(sound.equals("Note_E"))			{ Play_note_E();	} 
	else if(sound.equals("Note_F"))			{ Play_note_F();	} 
	else if(sound.equals("Note_eg"))		{ Play_note_eg();	} 
	else if(sound.equals("Note_ec"))		{ Play_note_ec();	} 
	else if(sound.equals("Open_ea"))		{ Play_open_ea();	} 
	else if(sound.equals("Close_ea"))		{ Play_close_ea();	} 
	else if(sound.equals("Up_ea"))			{ Play_up_ea();	} 
	else if(sound.equals("Down_ec"))		{ Play_down_ec();	} 
	else if(sound.equals("Note_eae"))		{ Play_note_eae();	} 

	// Each Play method has already called allNotesOff, so this pause comes after silence and
	// before the close.
	Wait(100);
	MidiEnd();
}
}
